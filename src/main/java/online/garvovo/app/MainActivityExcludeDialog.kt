/*
 * Builds and shows the split-tunneling app picker as a suspend call on MainActivity. Launcher apps
 * are read off the main thread, then a search field, a bulk-exclusion button and a scrollable list
 * of icon-and-checkbox rows are stacked into one dialog. One mutable excluded set, seeded from
 * prefs, is shared by every row's toggle listener, the bulk button's listener and the Save
 * listener, so all of them work on one in-progress selection. Each keystroke re-runs
 * renderFiltered, which discards and rebuilds the rows.
 */
package online.garvovo.app

import android.content.Intent
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Split tunneling picker. */
internal suspend fun MainActivity.showExcludeDialog() {
    val pm = packageManager
    // Список запускаемых приложений собирается в фоновом потоке.
    val all = withContext(Dispatchers.IO) {
        // Only activities with a launcher entry are found; distinctBy keeps the first entry for
        // apps with several, and this app's own package is dropped.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        pm.queryIntentActivities(intent, 0)
            .map { it.activityInfo.packageName to it.loadLabel(pm).toString() }
            .filter { it.first != packageName }
            .distinctBy { it.first }
            .sortedBy { it.second.lowercase() }
    }
    // Copied into a new set because the set returned by getStringSet must not be modified; a
    // missing key yields an empty selection.
    val excluded = LinkedHashSet(prefs.getStringSet("excluded_apps", emptySet()) ?: emptySet())
    // A stable sort on a boolean key puts excluded apps first and keeps label order within each
    // group, e.g. a, b(excluded), c becomes b, a, c; it is computed once, so later toggles do not
    // reorder rows.
    val sorted = all.sortedByDescending { excluded.contains(it.first) }

    val layout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(16), dp(10), dp(16), dp(6))
    }

    val search = EditText(this).apply {
        hint = "🔍 Поиск приложения…"
        setTextColor(0xFFFFFFFF.toInt())
        setHintTextColor(0xFF708499.toInt())
    }

    val listBox = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

    fun renderFiltered(query: String) {
        listBox.removeAllViews()
        val q = query.trim().lowercase()
        // Matches the trimmed, lowercased query against the label or the package name; a blank
        // query shows everything.
        val shown = if (q.isEmpty()) sorted else sorted.filter {
            it.second.lowercase().contains(q) || it.first.lowercase().contains(q)
        }
        // At most 120 rows are built per render; further matches appear only once the search
        // narrows them.
        for ((pkg, label) in shown.take(120)) {
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                setPadding(0, dp(4), 0, dp(4))
            }
            // Иконка приложения рядом с чекбоксом
            row.addView(ImageView(this).apply {
                // Иконки кэшируются, чтобы не запрашивать их повторно при каждой отрисовке.
                val cached = appIconCache.getOrPut(pkg) {
                    try {
                        packageManager.getApplicationIcon(pkg)
                    } catch (e: Exception) {
                        null
                    }
                }
                // A failed icon lookup falls back to the ic_tile drawable.
                if (cached == null) setImageResource(R.drawable.ic_tile)
                else setImageDrawable(cached)
                layoutParams = LinearLayout.LayoutParams(dp(28), dp(28)).apply {
                    marginEnd = dp(10)
                }
            })
            row.addView(CheckBox(this@showExcludeDialog).apply {
                text = "$label\n$pkg"
                textSize = 13f
                isChecked = excluded.contains(pkg)
                setTextColor(0xFFFFFFFF.toInt())
                // isChecked is set before the listener is attached, so the initial state does not
                // trigger it.
                setOnCheckedChangeListener(MainActivityToggleListener(excluded, pkg, 0))
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            listBox.addView(row)
        }
    }

    search.addTextChangedListener(object : android.text.TextWatcher {
        override fun afterTextChanged(s: android.text.Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            renderFiltered(s?.toString() ?: "")
        }
    })

    renderFiltered("")

    layout.addView(search)
    // Кнопка "Все банки и маркетплейсы РФ" добавляет в исключения установленные
    // приложения из списка обхода libbox и из встроенного списка пакетов.
    layout.addView(TextView(this@showExcludeDialog).apply {
        text = "🏦 Исключить все банки и маркетплейсы РФ"
        gravity = android.view.Gravity.CENTER
        textSize = 13f
        setTextColor(0xFFEDEFF5.toInt())
        setTypeface(typeface, android.graphics.Typeface.BOLD)
        setBackgroundResource(R.drawable.bg_card)
        setPadding(dp(10), dp(10), dp(10), dp(10))
        isFocusable = true
        isClickable = true
        setOnClickListener(MainActivityRowClickListener(all, excluded, search, this@showExcludeDialog, listBox, sorted))
    }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        topMargin = dp(6); bottomMargin = dp(6)
    })

    layout.addView(ScrollView(this).apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(320))
        addView(listBox)
    })
    // Cancel has no listener, so this function never writes excluded back; only Save passes the
    // set on.
    AlertDialog.Builder(this)
        .setTitle("Приложения (Split Tunneling)")
        .setView(layout)
        .setPositiveButton("Сохранить", MainActivityConfirmDialogListener(this, excluded, 0))
        .setNegativeButton("Отмена", null)
        .show()
}
