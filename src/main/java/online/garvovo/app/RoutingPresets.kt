/*
 * Holds a table of named domain groups, each with display titles in several languages, and merges
 * the domains of chosen groups with user-entered domains into one list without repeats.
 */
package online.garvovo.app

/** Готовые наборы доменов для раздельного туннелирования (split_presets). */
object RoutingPresets {

    val presets: List<RoutingPreset> = listOf(
        RoutingPreset("youtube", "YouTube", "YouTube", "یوتیوب", "YouTube",
            domains = listOf("youtube.com", "youtu.be", "googlevideo.com", "ytimg.com")),
        RoutingPreset("ai", "ИИ-сервисы", "AI services", "هوش مصنوعی", "AI 服务",
            domains = listOf("openai.com", "chatgpt.com", "anthropic.com", "claude.ai", "gemini.google.com")),
        RoutingPreset("social", "Соцсети", "Social networks", "شبکه‌های اجتماعی", "社交网络",
            domains = listOf("instagram.com", "facebook.com", "x.com", "twitter.com", "t.me", "telegram.org")),
        RoutingPreset("ru_services", "Сервисы РФ", "Russian services", "خدمات روسیه", "俄罗斯服务",
            domains = listOf("gosuslugi.ru", "yandex.ru", "vk.com", "ozon.ru", "wildberries.ru")),
    )

    /** Домены выбранных пресетов и введённые вручную, каждый один раз, в порядке появления. */
    fun expandDomains(presetIds: Set<String>, domains: List<String>): List<String> {
        // A LinkedHashSet drops repeats but keeps first-seen order. For example, ids {"ai"} with
        // domains ["claude.ai", "a.org"] give the five "ai" group domains and then only "a.org".
        val out = LinkedHashSet<String>()
        // Group order follows the table, not the id set, and ids that match no preset add nothing.
        for (p in presets) if (p.id in presetIds) out.addAll(p.domains)
        out.addAll(domains)
        return out.toList()
    }
}
