/*
 * Holds a routing preset, an id with its domain list and per-language titles; titleFor picks the
 * title for a language code after AppI18n normalizes it.
 */
package online.garvovo.app

data class RoutingPreset(
    val id: String,
    val titleRu: String,
    val titleEn: String,
    val titleFa: String,
    val titleZh: String,
    val titleTr: String = titleEn,
    val titleEs: String = titleEn,
    val titleDe: String = titleEn,
    val titleAr: String = titleEn,
    val titlesMap: Map<String, String> = emptyMap(),
    val domains: List<String>
) {
    fun titleFor(lang: String): String {
        val l = AppI18n.INSTANCE.normalizeLang(lang)
        // A non-blank titlesMap entry for the normalized code overrides the fixed title fields;
        // unknown codes fall back to English.
        titlesMap[l]?.takeIf { it.isNotBlank() }?.let { return it }
        return when (l) {
            "fa" -> titleFa
            "zh" -> titleZh
            "tr" -> titleTr
            "es" -> titleEs
            "de" -> titleDe
            "ar" -> titleAr
            "ru" -> titleRu
            "en" -> titleEn
            else -> titlesMap["en"]?.takeIf { it.isNotBlank() } ?: titleEn
        }
    }
}
