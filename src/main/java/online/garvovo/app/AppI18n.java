/*
 * Turns a language choice and a string key into UI text for a fixed set of fourteen languages.
 * Each method that takes a language first passes it through normalizeLang. That method folds any
 * input, including null, regional tags and unknown codes, into one code from SUPPORTED: it tries
 * the argument, then the process default locale, then Russian. The lookup method s picks the table
 * for that code and falls back across tables when a key is absent. isRtl, langLabel and
 * langPickerItem branch on the same normalized code. All tables are static and built once during
 * class initialization, and no method changes any state.
 */
package online.garvovo.app;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Поддерживаемые UI-языки.
 * Пользователь переключает язык; иначе — язык системы устройства.
 */
public final class AppI18n {
    /**
     * Private, so INSTANCE is the only object. The constructor reads no static field. That matters
     * because INSTANCE is assigned before SUPPORTED and the tables in textual initialization
     * order, so a constructor that read them would see null.
     */
    private AppI18n() {}

    /**
     * Callers reach every method through this shared instance. The methods are instance methods,
     * but they read only static fields, so the instance holds no state of its own and can be used
     * from any thread without setup.
     */
    public static final AppI18n INSTANCE = new AppI18n();
    /**
     * The full set of codes that normalizeLang can return, with Russian first. It returns either
     * ru or a member of DIRECT_SUPPORTED, and this list is exactly ru plus those thirteen codes. A
     * new code added to DIRECT_SUPPORTED should be added here too, or the two lists drift apart.
     */
    private static final List<String> SUPPORTED = CollectionsKt.listOf("ru", "en", "fa", "zh", "tr", "es", "de", "ar", "pt", "fr", "id", "hi", "vi", "uz");
    /**
     * Codes accepted as they are once the input is cut to two letters. ru is left out because
     * normalizeLang reaches it through its folding sets, which run first. A new language needs its
     * code here and in SUPPORTED, a table, a case in s, and cases in langLabel and langPickerItem.
     * Any missing switch case silently falls to the Russian default.
     */
    private static final Set<String> DIRECT_SUPPORTED = SetsKt.setOf("en", "fa", "zh", "tr", "es", "de", "ar", "pt", "fr", "id", "hi", "vi", "uz");

    /**
     * Russian table, and the last table s consults before giving up. It and EN carry the same
     * fifty-five keys, including the sc_ preset labels and the tool and toggle keys from fix_sites
     * to beta_ch that the other twelve tables lack. Kotlin mapOf keeps the value of the last pair
     * when a key repeats, so a duplicated key here would quietly override the earlier text.
     */
    private static final Map<String, String> RU = MapsKt.mapOf(
            TuplesKt.to("off", "Отключено"),
            TuplesKt.to("on", "Защищено"),
            TuplesKt.to("busy", "Подключение…"),
            TuplesKt.to("connected", "Подключено"),
            TuplesKt.to("connecting", "Подключаемся…"),
            TuplesKt.to("tap_connect", "Нажмите, чтобы подключиться"),
            TuplesKt.to("paste_hint", "Вставьте ссылку из бота ниже или войдите по коду"),
            TuplesKt.to("pair_btn", "🔑 Вход по 4-значному коду"),
            TuplesKt.to("pair_title", "Быстрый вход по коду"),
            TuplesKt.to("pair_hint", "Введите этот код в боте @sample_service_bot («Подключить» → «По коду») или на service.example/tv/"),
            TuplesKt.to("pair_expired", "Время кода истекло — попробуйте снова"),
            TuplesKt.to("pair_linked", "Профиль привязан! Подключаем…"),
            TuplesKt.to("adblock", "🚫 Без рекламы и трекеров"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Семейный для детей"),
            TuplesKt.to("ru_bypass", "🇷🇺 Сайты РФ напрямую"),
            TuplesKt.to("split_btn", "🔀 Раздельное туннелирование"),
            TuplesKt.to("split_mode", "Режим разделения"),
            TuplesKt.to("split_excl", "Исключить выбранные (напрямую)"),
            TuplesKt.to("split_incl", "Только выбранные через VPN"),
            TuplesKt.to("split_domains", "Домены (через запятую)"),
            TuplesKt.to("split_apps", "Выбрать приложения"),
            TuplesKt.to("renew", "💳 Продлить подписку"),
            TuplesKt.to("paid_refresh", "🔄 Я оплатил — обновить"),
            TuplesKt.to("refresh_servers", "🔄 Обновить список серверов"),
            TuplesKt.to("auto_update", "⬆️ Скачивать обновления автоматически"),
            TuplesKt.to("check_update", "🔍 Проверить обновления"),
            TuplesKt.to("change_link", "🔗 Изменить ссылку подписки"),
            TuplesKt.to("save", "Сохранить"),
            TuplesKt.to("cancel", "Отмена"),
            TuplesKt.to("pay", "Оплатить"),
            TuplesKt.to("diag_btn", "🩺 Диагностика связи в 1 тап"),
            TuplesKt.to("gift_btn", "🎁 Подарить другу 14 дней бесплатно"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS (быстрее и без утечек)"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch (строгая защита)"),
            TuplesKt.to("auto_heal", "🩺 Автолечение связи (Smart Fallback)"),
            TuplesKt.to("boot_auto", "📺 Автозапуск при включении (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Настройки и инструменты"),
            TuplesKt.to("back_btn", "← Назад"),
            TuplesKt.to("settings_title", "⚙️ Настройки"),
            TuplesKt.to("sc_balance", "🚀 Баланс"), TuplesKt.to("sc_ai", "🤖 Только ИИ"),
            TuplesKt.to("sc_stream", "🎬 YouTube 4K"), TuplesKt.to("sc_dpi", "🥷 Жёсткий DPI"),
            TuplesKt.to("fix_sites", "🛠 Не открывается Instagram / сайты? Починить"),
            TuplesKt.to("voucher_btn", "🎟 Активировать пин-код / ваучер"),
            TuplesKt.to("breach_btn", "🔐 Проверить Email на утечки"),
            TuplesKt.to("check_ip", "🔍 Проверить IP и защиту"),
            TuplesKt.to("trusted_wifi", "📶 Доверенные Wi-Fi"),
            TuplesKt.to("help_guide", "❓ Понятная инструкция по функциям"),
            TuplesKt.to("smart_mr", "🌍 Умный Мульти-Регион (ИИ без капч)"),
            TuplesKt.to("block_gambling", "🎰 Блок казино и фишинга"),
            TuplesKt.to("safe_search", "👶 Безопасный YouTube и поиск"),
            TuplesKt.to("stealth", "🥷 Максимальная невидимость"),
            TuplesKt.to("padding", "🛡 Анти-анализ трафика (Padding)"),
            TuplesKt.to("beta_ch", "🧪 Beta-канал обновлений")
    );

    /**
     * English table, the second stop in the fallback chain of s. Any key missing from one of the
     * tables below is shown in English rather than Russian. A key added to RU alone would
     * therefore reach users of every other language in Russian, so new keys belong in both RU and
     * EN.
     */
    private static final Map<String, String> EN = MapsKt.mapOf(
            TuplesKt.to("off", "Disconnected"),
            TuplesKt.to("on", "Protected"),
            TuplesKt.to("busy", "Connecting…"),
            TuplesKt.to("connected", "Connected"),
            TuplesKt.to("connecting", "Connecting…"),
            TuplesKt.to("tap_connect", "Tap to connect"),
            TuplesKt.to("paste_hint", "Paste subscription link below or use 4-digit code"),
            TuplesKt.to("pair_btn", "🔑 Sign in with 4-digit code"),
            TuplesKt.to("pair_title", "Quick code sign-in"),
            TuplesKt.to("pair_hint", "Enter this code in @sample_service_bot or at service.example/tv/"),
            TuplesKt.to("pair_expired", "Code expired — please try again"),
            TuplesKt.to("pair_linked", "Account linked! Loading profile…"),
            TuplesKt.to("adblock", "🚫 AdBlock & Anti-Tracker"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Family Safe for Kids"),
            TuplesKt.to("ru_bypass", "🇷🇺 Direct local sites"),
            TuplesKt.to("split_btn", "🔀 Split Tunneling"),
            TuplesKt.to("split_mode", "Split mode"),
            TuplesKt.to("split_excl", "Exclude selected (bypass VPN)"),
            TuplesKt.to("split_incl", "Only selected via VPN"),
            TuplesKt.to("split_domains", "Domains (comma-separated)"),
            TuplesKt.to("split_apps", "Select apps"),
            TuplesKt.to("renew", "💳 Renew subscription"),
            TuplesKt.to("paid_refresh", "🔄 I paid — refresh"),
            TuplesKt.to("refresh_servers", "🔄 Refresh servers"),
            TuplesKt.to("auto_update", "⬆️ Auto-download updates"),
            TuplesKt.to("check_update", "🔍 Check for updates"),
            TuplesKt.to("change_link", "🔗 Change subscription link"),
            TuplesKt.to("save", "Save"),
            TuplesKt.to("cancel", "Cancel"),
            TuplesKt.to("pay", "Continue to pay"),
            TuplesKt.to("diag_btn", "🩺 1-Tap Connection Diagnostics"),
            TuplesKt.to("gift_btn", "🎁 Gift a Friend 14 Free Days"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS (faster, leak-free)"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch (strict route)"),
            TuplesKt.to("auto_heal", "🩺 Smart Auto-Heal Fallback"),
            TuplesKt.to("boot_auto", "📺 Auto-start on Boot (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Settings & Tools"),
            TuplesKt.to("back_btn", "← Back"),
            TuplesKt.to("settings_title", "⚙️ Settings"),
            TuplesKt.to("sc_balance", "🚀 Balance"), TuplesKt.to("sc_ai", "🤖 AI Only"),
            TuplesKt.to("sc_stream", "🎬 YouTube 4K"), TuplesKt.to("sc_dpi", "🥷 Stealth DPI"),
            TuplesKt.to("fix_sites", "🛠 Sites not loading? Auto-fix"),
            TuplesKt.to("voucher_btn", "🎟 Redeem Voucher / PIN"),
            TuplesKt.to("breach_btn", "🔐 Check Email Breaches"),
            TuplesKt.to("check_ip", "🔍 Check IP & Protection"),
            TuplesKt.to("trusted_wifi", "📶 Trusted Wi-Fi"),
            TuplesKt.to("help_guide", "❓ Feature Guide"),
            TuplesKt.to("smart_mr", "🌍 Smart Multi-Region (AI Clean IP)"),
            TuplesKt.to("block_gambling", "🎰 Block Casino & Phishing"),
            TuplesKt.to("safe_search", "👶 Safe YouTube & Search"),
            TuplesKt.to("stealth", "🥷 Maximum Stealth"),
            TuplesKt.to("padding", "🛡 Anti-DPI Traffic Padding"),
            TuplesKt.to("beta_ch", "🧪 Beta Update Channel")
    );

    /**
     * Persian table holding only the thirty-nine base keys, from off to settings_title. isRtl
     * returns true for fa. Keys such as sc_balance or fix_sites are absent here, so s returns the
     * EN text for them.
     */
    private static final Map<String, String> FA = MapsKt.mapOf(
            TuplesKt.to("off", "قطع شده"),
            TuplesKt.to("on", "محافظت شده"),
            TuplesKt.to("busy", "در حال اتصال…"),
            TuplesKt.to("connected", "متصل شد"),
            TuplesKt.to("connecting", "در حال اتصال…"),
            TuplesKt.to("tap_connect", "برای اتصال ضربه بزنید"),
            TuplesKt.to("paste_hint", "لینک اشتراک را وارد کنید یا با کد ۴ رقمی وارد شوید"),
            TuplesKt.to("pair_btn", "🔑 ورود با کد ۴ رقمی"),
            TuplesKt.to("pair_title", "ورود سریع با کد"),
            TuplesKt.to("pair_hint", "این کد را در ربات @sample_service_bot یا service.example/tv/ وارد کنید"),
            TuplesKt.to("pair_expired", "کد منقضی شد — دوباره تلاش کنید"),
            TuplesKt.to("pair_linked", "حساب متصل شد! در حال بارگذاری…"),
            TuplesKt.to("adblock", "🚫 مسدودساز تبلیغات"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 محافظ خانواده برای کودکان"),
            TuplesKt.to("ru_bypass", "🇷🇺 سایت‌های محلی مستقیم"),
            TuplesKt.to("split_btn", "🔀 تونل‌زنی هوشمند"),
            TuplesKt.to("split_mode", "حالت تفکیک"),
            TuplesKt.to("split_excl", "مستثنی (بدون VPN)"),
            TuplesKt.to("split_incl", "فقط موارد انتخابی با VPN"),
            TuplesKt.to("split_domains", "دامنه‌ها (با ویرگول)"),
            TuplesKt.to("split_apps", "انتخاب برنامه‌ها"),
            TuplesKt.to("renew", "💳 تمدید اشتراک"),
            TuplesKt.to("paid_refresh", "🔄 پرداخت کردم — بروزرسانی"),
            TuplesKt.to("refresh_servers", "🔄 بروزرسانی سرورها"),
            TuplesKt.to("auto_update", "⬆️ دانلود خودکار بروزرسانی"),
            TuplesKt.to("check_update", "🔍 بررسی بروزرسانی"),
            TuplesKt.to("change_link", "🔗 تغییر لینک اشتراک"),
            TuplesKt.to("save", "ذخیره"),
            TuplesKt.to("cancel", "لغو"),
            TuplesKt.to("pay", "پرداخت"),
            TuplesKt.to("diag_btn", "🩺 عیب‌یابی خودکار اتصال"),
            TuplesKt.to("gift_btn", "🎁 هدیه ۱۴ روز رایگان به دوست"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS (سریع‌تر و امن‌تر)"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 بازیابی هوشمند اتصال"),
            TuplesKt.to("boot_auto", "📺 شروع خودکار (TV)"),
            TuplesKt.to("settings_btn", "⚙️ تنظیمات و ابزارها"),
            TuplesKt.to("back_btn", "← بازگشت"),
            TuplesKt.to("settings_title", "⚙️ تنظیمات")
    );

    /**
     * Chinese table with the same thirty-nine base keys. Only the first two letters of a tag
     * count, so zh-CN, zh-TW and zh-Hant all resolve to this one table. s("zh", "sc_ai") finds
     * nothing here and returns the EN value, 🤖 AI Only.
     */
    private static final Map<String, String> ZH = MapsKt.mapOf(
            TuplesKt.to("off", "未连接"),
            TuplesKt.to("on", "已受保护"),
            TuplesKt.to("busy", "正在连接…"),
            TuplesKt.to("connected", "已连接"),
            TuplesKt.to("connecting", "正在连接…"),
            TuplesKt.to("tap_connect", "点击连接"),
            TuplesKt.to("paste_hint", "在下方粘贴订阅链接或使用 4 位配对码登录"),
            TuplesKt.to("pair_btn", "🔑 4 位配对码登录"),
            TuplesKt.to("pair_title", "快速配对登录"),
            TuplesKt.to("pair_hint", "请在 @sample_service_bot 或 service.example/tv/ 输入此配对码"),
            TuplesKt.to("pair_expired", "配对码已过期，请重试"),
            TuplesKt.to("pair_linked", "账户已绑定！正在加载…"),
            TuplesKt.to("adblock", "🚫 广告与追踪拦截"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 儿童安全过滤"),
            TuplesKt.to("ru_bypass", "🇷🇺 本地网站直连"),
            TuplesKt.to("split_btn", "🔀 分流代理"),
            TuplesKt.to("split_mode", "分流模式"),
            TuplesKt.to("split_excl", "排除所选 (直连)"),
            TuplesKt.to("split_incl", "仅所选走 VPN"),
            TuplesKt.to("split_domains", "域名列表（逗号分隔）"),
            TuplesKt.to("split_apps", "选择应用"),
            TuplesKt.to("renew", "💳 续费订阅"),
            TuplesKt.to("paid_refresh", "🔄 我已付款 — 刷新"),
            TuplesKt.to("refresh_servers", "🔄 刷新节点列表"),
            TuplesKt.to("auto_update", "⬆️ 自动下载更新"),
            TuplesKt.to("check_update", "🔍 检查更新"),
            TuplesKt.to("change_link", "🔗 修改订阅链接"),
            TuplesKt.to("save", "保存"),
            TuplesKt.to("cancel", "取消"),
            TuplesKt.to("pay", "去支付"),
            TuplesKt.to("diag_btn", "🩺 一键连接诊断"),
            TuplesKt.to("gift_btn", "🎁 赠送好友 14 天免费试用"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS（更快更防泄漏）"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch 断网锁"),
            TuplesKt.to("auto_heal", "🩺 智能断线自愈切换"),
            TuplesKt.to("boot_auto", "📺 开机自启动（TV 适用）"),
            TuplesKt.to("settings_btn", "⚙️ 设置与工具"),
            TuplesKt.to("back_btn", "← 返回"),
            TuplesKt.to("settings_title", "⚙️ 设置")
    );

    /**
     * Turkish table. A stored code such as "TR" or "tr-TR" reaches it because normalizeLang
     * lowercases with Locale.US and keeps two letters, giving "tr".
     */
    private static final Map<String, String> TR = MapsKt.mapOf(
            TuplesKt.to("off", "Bağlı değil"),
            TuplesKt.to("on", "Korunuyor"),
            TuplesKt.to("busy", "Bağlanıyor…"),
            TuplesKt.to("connected", "Bağlandı"),
            TuplesKt.to("connecting", "Bağlanıyor…"),
            TuplesKt.to("tap_connect", "Bağlanmak için dokunun"),
            TuplesKt.to("paste_hint", "Abonelik bağlantısını yapıştırın veya 4 haneli kod girin"),
            TuplesKt.to("pair_btn", "🔑 4 haneli kodla giriş"),
            TuplesKt.to("pair_title", "Hızlı kod girişi"),
            TuplesKt.to("pair_hint", "Bu kodu @sample_service_bot veya service.example/tv/ adresine girin"),
            TuplesKt.to("pair_expired", "Kodun süresi doldu"),
            TuplesKt.to("pair_linked", "Hesap bağlandı!"),
            TuplesKt.to("adblock", "🚫 Reklam engelleyici"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Aile koruması"),
            TuplesKt.to("ru_bypass", "🇷🇺 Yerel siteler doğrudan"),
            TuplesKt.to("split_btn", "🔀 Bölünmüş Tünelleme"),
            TuplesKt.to("split_mode", "Mod"),
            TuplesKt.to("split_excl", "Seçilenleri hariç tut"),
            TuplesKt.to("split_incl", "Sadece seçilenler VPN ile"),
            TuplesKt.to("split_domains", "Alan adları (virgülle)"),
            TuplesKt.to("split_apps", "Uygulama seç"),
            TuplesKt.to("renew", "💳 Aboneliği yenile"),
            TuplesKt.to("paid_refresh", "🔄 Ödedim — yenile"),
            TuplesKt.to("refresh_servers", "🔄 Sunucuları yenile"),
            TuplesKt.to("auto_update", "⬆️ Güncellemeleri otomatik indir"),
            TuplesKt.to("check_update", "🔍 Güncellemeleri kontrol et"),
            TuplesKt.to("change_link", "🔗 Abonelik bağlantısını değiştir"),
            TuplesKt.to("save", "Kaydet"),
            TuplesKt.to("cancel", "İptal"),
            TuplesKt.to("pay", "Ödemeye geç"),
            TuplesKt.to("diag_btn", "🩺 Bağlantı tanılama"),
            TuplesKt.to("gift_btn", "🎁 Arkadaşına 14 gün hediye et"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS (daha hızlı)"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 Akıllı otomatik iyileştirme"),
            TuplesKt.to("boot_auto", "📺 Açılışta başlat (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Ayarlar ve Araçlar"),
            TuplesKt.to("back_btn", "← Geri"),
            TuplesKt.to("settings_title", "⚙️ Ayarlar")
    );

    /**
     * Spanish table. Regional tags such as es-MX or es-419 are cut to "es" and share it. Like the
     * other base tables, it relies on EN for the sixteen extended keys.
     */
    private static final Map<String, String> ES = MapsKt.mapOf(
            TuplesKt.to("off", "Desconectado"),
            TuplesKt.to("on", "Protegido"),
            TuplesKt.to("busy", "Conectando…"),
            TuplesKt.to("connected", "Conectado"),
            TuplesKt.to("connecting", "Conectando…"),
            TuplesKt.to("tap_connect", "Toca para conectar"),
            TuplesKt.to("paste_hint", "Pega el enlace o usa el código de 4 dígitos"),
            TuplesKt.to("pair_btn", "🔑 Entrar con código"),
            TuplesKt.to("pair_title", "Acceso rápido"),
            TuplesKt.to("pair_hint", "Introduce el código en @sample_service_bot"),
            TuplesKt.to("pair_expired", "Código expirado"),
            TuplesKt.to("pair_linked", "¡Cuenta vinculada!"),
            TuplesKt.to("adblock", "🚫 Bloqueador de anuncios"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Filtro familiar"),
            TuplesKt.to("ru_bypass", "🇷🇺 Sitios locales directo"),
            TuplesKt.to("split_btn", "🔀 Túnel dividido"),
            TuplesKt.to("split_mode", "Modo"),
            TuplesKt.to("split_excl", "Excluir (directo)"),
            TuplesKt.to("split_incl", "Solo seleccionados vía VPN"),
            TuplesKt.to("split_domains", "Dominios (separados por coma)"),
            TuplesKt.to("split_apps", "Elegir apps"),
            TuplesKt.to("renew", "💳 Renovar suscripción"),
            TuplesKt.to("paid_refresh", "🔄 Ya pagué — actualizar"),
            TuplesKt.to("refresh_servers", "🔄 Actualizar servidores"),
            TuplesKt.to("auto_update", "⬆️ Descargar actualizaciones auto."),
            TuplesKt.to("check_update", "🔍 Buscar actualizaciones"),
            TuplesKt.to("change_link", "🔗 Cambiar enlace"),
            TuplesKt.to("save", "Guardar"),
            TuplesKt.to("cancel", "Cancelar"),
            TuplesKt.to("pay", "Continuar al pago"),
            TuplesKt.to("diag_btn", "🩺 Diagnóstico de conexión"),
            TuplesKt.to("gift_btn", "🎁 Regalar 14 días a un amigo"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 Recuperación inteligente"),
            TuplesKt.to("boot_auto", "📺 Iniciar al encender (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Ajustes y herramientas"),
            TuplesKt.to("back_btn", "← Atrás"),
            TuplesKt.to("settings_title", "⚙️ Ajustes")
    );

    /**
     * German table. A de-AT or de-CH device locale resolves to "de" through the device-locale step
     * of normalizeLang when no explicit language is given.
     */
    private static final Map<String, String> DE = MapsKt.mapOf(
            TuplesKt.to("off", "Getrennt"),
            TuplesKt.to("on", "Geschützt"),
            TuplesKt.to("busy", "Verbinden…"),
            TuplesKt.to("connected", "Verbunden"),
            TuplesKt.to("connecting", "Verbinden…"),
            TuplesKt.to("tap_connect", "Zum Verbinden tippen"),
            TuplesKt.to("paste_hint", "Abo-Link einfügen oder 4-stelligen Code nutzen"),
            TuplesKt.to("pair_btn", "🔑 4-stelliger Code"),
            TuplesKt.to("pair_title", "Schnellanmeldung"),
            TuplesKt.to("pair_hint", "Code in @sample_service_bot eingeben"),
            TuplesKt.to("pair_expired", "Code abgelaufen"),
            TuplesKt.to("pair_linked", "Verknüpft!"),
            TuplesKt.to("adblock", "🚫 Werbeblocker"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Jugendschutz"),
            TuplesKt.to("ru_bypass", "🇷🇺 Lokale Seiten direkt"),
            TuplesKt.to("split_btn", "🔀 Split-Tunneling"),
            TuplesKt.to("split_mode", "Modus"),
            TuplesKt.to("split_excl", "Ausschließen (direkt)"),
            TuplesKt.to("split_incl", "Nur Auswahl über VPN"),
            TuplesKt.to("split_domains", "Domains (kommagetrennt)"),
            TuplesKt.to("split_apps", "Apps auswählen"),
            TuplesKt.to("renew", "💳 Abo verlängern"),
            TuplesKt.to("paid_refresh", "🔄 Bezahlt — aktualisieren"),
            TuplesKt.to("refresh_servers", "🔄 Server aktualisieren"),
            TuplesKt.to("auto_update", "⬆️ Updates automatisch laden"),
            TuplesKt.to("check_update", "🔍 Nach Updates suchen"),
            TuplesKt.to("change_link", "🔗 Abo-Link ändern"),
            TuplesKt.to("save", "Speichern"),
            TuplesKt.to("cancel", "Abbrechen"),
            TuplesKt.to("pay", "Weiter zur Zahlung"),
            TuplesKt.to("diag_btn", "🩺 Verbindungsdiagnose"),
            TuplesKt.to("gift_btn", "🎁 14 Tage gratis verschenken"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 Auto-Heal-Schutz"),
            TuplesKt.to("boot_auto", "📺 Autostart beim Boot (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Einstellungen & Tools"),
            TuplesKt.to("back_btn", "← Zurück"),
            TuplesKt.to("settings_title", "⚙️ Einstellungen")
    );

    /**
     * Arabic table. isRtl returns true for ar, as it does for fa. Any ar-* tag, such as ar-EG,
     * resolves here.
     */
    private static final Map<String, String> AR = MapsKt.mapOf(
            TuplesKt.to("off", "غير متصل"),
            TuplesKt.to("on", "محمي"),
            TuplesKt.to("busy", "جارٍ الاتصال…"),
            TuplesKt.to("connected", "متصل"),
            TuplesKt.to("connecting", "جارٍ الاتصال…"),
            TuplesKt.to("tap_connect", "اضغط للاتصال"),
            TuplesKt.to("paste_hint", "ألصق رابط الاشتراك أو استخدم رمز الدخول"),
            TuplesKt.to("pair_btn", "🔑 دخول برمز من 4 أرقام"),
            TuplesKt.to("pair_title", "دخول سريع بالرمز"),
            TuplesKt.to("pair_hint", "أدخل هذا الرمز في @sample_service_bot"),
            TuplesKt.to("pair_expired", "انتهت صلاحية الرمز"),
            TuplesKt.to("pair_linked", "تم ربط الحساب!"),
            TuplesKt.to("adblock", "🚫 مانع الإعلانات"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 حماية العائلة"),
            TuplesKt.to("ru_bypass", "🇷🇺 المواقع المحلية مباشرة"),
            TuplesKt.to("split_btn", "🔀 الانقسام النفقي"),
            TuplesKt.to("split_mode", "الوضع"),
            TuplesKt.to("split_excl", "استثناء (مباشر)"),
            TuplesKt.to("split_incl", "المحدد فقط عبر VPN"),
            TuplesKt.to("split_domains", "النطاقات (مفصولة بفاصلة)"),
            TuplesKt.to("split_apps", "اختر التطبيقات"),
            TuplesKt.to("renew", "💳 تجديد الاشتراك"),
            TuplesKt.to("paid_refresh", "🔄 لقد دفعت — تحديث"),
            TuplesKt.to("refresh_servers", "🔄 تحديث الخوادم"),
            TuplesKt.to("auto_update", "⬆️ تنزيل التحديثات تلقائياً"),
            TuplesKt.to("check_update", "🔍 التحقق من التحديثات"),
            TuplesKt.to("change_link", "🔗 تغيير رابط الاشتراك"),
            TuplesKt.to("save", "حفظ"),
            TuplesKt.to("cancel", "إلغاء"),
            TuplesKt.to("pay", "المتابعة للدفع"),
            TuplesKt.to("diag_btn", "🩺 تشخيص الاتصال"),
            TuplesKt.to("gift_btn", "🎁 أهدِ صديقك 14 يوماً مجاناً"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 إصلاح تلقائي للاتصال"),
            TuplesKt.to("boot_auto", "📺 تشغيل تلقائي (TV)"),
            TuplesKt.to("settings_btn", "⚙️ الإعدادات والأدوات"),
            TuplesKt.to("back_btn", "← رجوع"),
            TuplesKt.to("settings_title", "⚙️ الإعدادات")
    );

    /**
     * Portuguese table shared by pt-BR and pt-PT, since normalizeLang keeps only the first two
     * letters of either tag.
     */
    private static final Map<String, String> PT = MapsKt.mapOf(
            TuplesKt.to("off", "Desconectado"),
            TuplesKt.to("on", "Protegido"),
            TuplesKt.to("busy", "Conectando…"),
            TuplesKt.to("connected", "Conectado"),
            TuplesKt.to("connecting", "Conectando…"),
            TuplesKt.to("tap_connect", "Toque para conectar"),
            TuplesKt.to("paste_hint", "Cole o link abaixo ou use o código de 4 dígitos"),
            TuplesKt.to("pair_btn", "🔑 Entrar com código"),
            TuplesKt.to("pair_title", "Login rápido"),
            TuplesKt.to("pair_hint", "Digite este código em @sample_service_bot"),
            TuplesKt.to("pair_expired", "Código expirado"),
            TuplesKt.to("pair_linked", "Conta vinculada!"),
            TuplesKt.to("adblock", "🚫 Bloqueador de anúncios"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Proteção familiar"),
            TuplesKt.to("ru_bypass", "🇷🇺 Sites locais direto"),
            TuplesKt.to("split_btn", "🔀 Túnel dividido"),
            TuplesKt.to("split_mode", "Modo"),
            TuplesKt.to("split_excl", "Excluir (direto)"),
            TuplesKt.to("split_incl", "Somente selecionados via VPN"),
            TuplesKt.to("split_domains", "Domínios (vírgula)"),
            TuplesKt.to("split_apps", "Escolher apps"),
            TuplesKt.to("renew", "💳 Renovar assinatura"),
            TuplesKt.to("paid_refresh", "🔄 Já paguei — atualizar"),
            TuplesKt.to("refresh_servers", "🔄 Atualizar servidores"),
            TuplesKt.to("auto_update", "⬆️ Baixar atualizações auto."),
            TuplesKt.to("check_update", "🔍 Verificar atualizações"),
            TuplesKt.to("change_link", "🔗 Alterar link"),
            TuplesKt.to("save", "Salvar"),
            TuplesKt.to("cancel", "Cancelar"),
            TuplesKt.to("pay", "Ir para pagamento"),
            TuplesKt.to("diag_btn", "🩺 Diagnóstico em 1 toque"),
            TuplesKt.to("gift_btn", "🎁 Dar 14 dias grátis a um amigo"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 Recuperação automática"),
            TuplesKt.to("boot_auto", "📺 Iniciar ao ligar (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Configurações e ferramentas"),
            TuplesKt.to("back_btn", "← Voltar"),
            TuplesKt.to("settings_title", "⚙️ Configurações")
    );

    /**
     * French table. Its values use a typographic apostrophe and a space before the exclamation
     * mark. Edits to these keys should keep those characters as literal text, because nothing here
     * escapes or reformats values.
     */
    private static final Map<String, String> FR = MapsKt.mapOf(
            TuplesKt.to("off", "Déconnecté"),
            TuplesKt.to("on", "Protégé"),
            TuplesKt.to("busy", "Connexion…"),
            TuplesKt.to("connected", "Connecté"),
            TuplesKt.to("connecting", "Connexion…"),
            TuplesKt.to("tap_connect", "Appuyez pour connecter"),
            TuplesKt.to("paste_hint", "Collez le lien ou utilisez le code à 4 chiffres"),
            TuplesKt.to("pair_btn", "🔑 Connexion par code"),
            TuplesKt.to("pair_title", "Connexion rapide"),
            TuplesKt.to("pair_hint", "Saisissez ce code dans @sample_service_bot"),
            TuplesKt.to("pair_expired", "Code expiré"),
            TuplesKt.to("pair_linked", "Compte lié !"),
            TuplesKt.to("adblock", "🚫 Bloqueur de pubs"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Contrôle parental"),
            TuplesKt.to("ru_bypass", "🇷🇺 Sites locaux en direct"),
            TuplesKt.to("split_btn", "🔀 Split Tunneling"),
            TuplesKt.to("split_mode", "Mode"),
            TuplesKt.to("split_excl", "Exclure (direct)"),
            TuplesKt.to("split_incl", "Sélection via VPN uniquement"),
            TuplesKt.to("split_domains", "Domaines (virgules)"),
            TuplesKt.to("split_apps", "Choisir des apps"),
            TuplesKt.to("renew", "💳 Renouveler l’abonnement"),
            TuplesKt.to("paid_refresh", "🔄 J’ai payé — actualiser"),
            TuplesKt.to("refresh_servers", "🔄 Actualiser les serveurs"),
            TuplesKt.to("auto_update", "⬆️ Mises à jour automatiques"),
            TuplesKt.to("check_update", "🔍 Vérifier les mises à jour"),
            TuplesKt.to("change_link", "🔗 Changer le lien"),
            TuplesKt.to("save", "Enregistrer"),
            TuplesKt.to("cancel", "Annuler"),
            TuplesKt.to("pay", "Payer"),
            TuplesKt.to("diag_btn", "🩺 Diagnostic en 1 clic"),
            TuplesKt.to("gift_btn", "🎁 Offrir 14 jours à un ami"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 Réparation automatique"),
            TuplesKt.to("boot_auto", "📺 Démarrage auto (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Paramètres et outils"),
            TuplesKt.to("back_btn", "← Retour"),
            TuplesKt.to("settings_title", "⚙️ Paramètres")
    );

    /**
     * Indonesian table. The device-locale step reaches it through toLanguageTag, which yields
     * "id". An explicit argument of "in" is cut to "in", matches neither set, and falls through to
     * the device locale instead.
     */
    private static final Map<String, String> ID = MapsKt.mapOf(
            TuplesKt.to("off", "Terputus"),
            TuplesKt.to("on", "Terlindungi"),
            TuplesKt.to("busy", "Menghubungkan…"),
            TuplesKt.to("connected", "Terhubung"),
            TuplesKt.to("connecting", "Menghubungkan…"),
            TuplesKt.to("tap_connect", "Ketuk untuk menghubungkan"),
            TuplesKt.to("paste_hint", "Tempel tautan atau gunakan kode 4 digit"),
            TuplesKt.to("pair_btn", "🔑 Masuk dengan kode 4 digit"),
            TuplesKt.to("pair_title", "Masuk cepat"),
            TuplesKt.to("pair_hint", "Masukkan kode ini di @sample_service_bot"),
            TuplesKt.to("pair_expired", "Kode kedaluwarsa"),
            TuplesKt.to("pair_linked", "Akun terhubung!"),
            TuplesKt.to("adblock", "🚫 Pemblokir iklan"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Filter keluarga"),
            TuplesKt.to("ru_bypass", "🇷🇺 Situs lokal langsung"),
            TuplesKt.to("split_btn", "🔀 Split Tunneling"),
            TuplesKt.to("split_mode", "Mode"),
            TuplesKt.to("split_excl", "Kecualikan (langsung)"),
            TuplesKt.to("split_incl", "Hanya pilihan via VPN"),
            TuplesKt.to("split_domains", "Domain (pisah koma)"),
            TuplesKt.to("split_apps", "Pilih aplikasi"),
            TuplesKt.to("renew", "💳 Perpanjang langganan"),
            TuplesKt.to("paid_refresh", "🔄 Sudah bayar — muat ulang"),
            TuplesKt.to("refresh_servers", "🔄 Segarkan server"),
            TuplesKt.to("auto_update", "⬆️ Unduh pembaruan otomatis"),
            TuplesKt.to("check_update", "🔍 Cek pembaruan"),
            TuplesKt.to("change_link", "🔗 Ubah tautan"),
            TuplesKt.to("save", "Simpan"),
            TuplesKt.to("cancel", "Batal"),
            TuplesKt.to("pay", "Lanjut bayar"),
            TuplesKt.to("diag_btn", "🩺 Diagnostik 1-ketuk"),
            TuplesKt.to("gift_btn", "🎁 Hadiahkan 14 hari ke teman"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 Pemulihan otomatis"),
            TuplesKt.to("boot_auto", "📺 Mulai saat boot (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Pengaturan & Alat"),
            TuplesKt.to("back_btn", "← Kembali"),
            TuplesKt.to("settings_title", "⚙️ Pengaturan")
    );

    /**
     * Hindi table. It uses Devanagari text and is selected by "hi" or any hi-* tag.
     */
    private static final Map<String, String> HI = MapsKt.mapOf(
            TuplesKt.to("off", "डिस्कनेक्टेड"),
            TuplesKt.to("on", "सुरक्षित"),
            TuplesKt.to("busy", "कनेक्ट हो रहा है…"),
            TuplesKt.to("connected", "कनेक्टेड"),
            TuplesKt.to("connecting", "कनेक्ट हो रहा है…"),
            TuplesKt.to("tap_connect", "कनेक्ट करने के लिए टैप करें"),
            TuplesKt.to("paste_hint", "नीचे लिंक पेस्ट करें या 4 अंकों का कोड उपयोग करें"),
            TuplesKt.to("pair_btn", "🔑 4-अंकीय कोड से लॉगिन"),
            TuplesKt.to("pair_title", "त्वरित कोड लॉगिन"),
            TuplesKt.to("pair_hint", "@sample_service_bot में यह कोड दर्ज करें"),
            TuplesKt.to("pair_expired", "कोड समाप्त हो गया"),
            TuplesKt.to("pair_linked", "खाता जुड़ गया!"),
            TuplesKt.to("adblock", "🚫 विज्ञापन और ट्रैकर ब्लॉक"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 फैमिली सेफ फिल्टर"),
            TuplesKt.to("ru_bypass", "🇷🇺 स्थानीय साइटें सीधे"),
            TuplesKt.to("split_btn", "🔀 स्प्लिट टनलिंग"),
            TuplesKt.to("split_mode", "मोड"),
            TuplesKt.to("split_excl", "चयनित को छोड़ें"),
            TuplesKt.to("split_incl", "केवल चयनित VPN से"),
            TuplesKt.to("split_domains", "डोमेन (कॉमा से अलग)"),
            TuplesKt.to("split_apps", "ऐप्स चुनें"),
            TuplesKt.to("renew", "💳 सदस्यता नवीनीकृत करें"),
            TuplesKt.to("paid_refresh", "🔄 भुगतान किया — रीफ्रेश"),
            TuplesKt.to("refresh_servers", "🔄 सर्वर रीफ्रेश करें"),
            TuplesKt.to("auto_update", "⬆️ ऑटो-अपडेट डाउनलोड"),
            TuplesKt.to("check_update", "🔍 अपडेट जांचें"),
            TuplesKt.to("change_link", "🔗 लिंक बदलें"),
            TuplesKt.to("save", "सहेजें"),
            TuplesKt.to("cancel", "रद्द करें"),
            TuplesKt.to("pay", "भुगतान करें"),
            TuplesKt.to("diag_btn", "🩺 1-टैप कनेक्शन जांच"),
            TuplesKt.to("gift_btn", "🎁 मित्र को 14 दिन मुफ्त दें"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 स्मार्ट ऑटो-हील"),
            TuplesKt.to("boot_auto", "📺 बूट पर ऑटो-स्टार्ट (TV)"),
            TuplesKt.to("settings_btn", "⚙️ सेटिंग्स और टूल्स"),
            TuplesKt.to("back_btn", "← वापस"),
            TuplesKt.to("settings_title", "⚙️ सेटिंग्स")
    );

    /**
     * Vietnamese table. Its values contain precomposed accented characters, and lookups compare
     * keys, never values, so those characters have no effect on matching.
     */
    private static final Map<String, String> VI = MapsKt.mapOf(
            TuplesKt.to("off", "Đã ngắt"),
            TuplesKt.to("on", "Đã bảo vệ"),
            TuplesKt.to("busy", "Đang kết nối…"),
            TuplesKt.to("connected", "Đã kết nối"),
            TuplesKt.to("connecting", "Đang kết nối…"),
            TuplesKt.to("tap_connect", "Chạm để kết nối"),
            TuplesKt.to("paste_hint", "Dán liên kết bên dưới hoặc nhập mã 4 số"),
            TuplesKt.to("pair_btn", "🔑 Đăng nhập bằng mã 4 số"),
            TuplesKt.to("pair_title", "Đăng nhập nhanh"),
            TuplesKt.to("pair_hint", "Nhập mã này vào @sample_service_bot"),
            TuplesKt.to("pair_expired", "Mã đã hết hạn"),
            TuplesKt.to("pair_linked", "Đã liên kết tài khoản!"),
            TuplesKt.to("adblock", "🚫 Chặn quảng cáo"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Bảo vệ gia đình"),
            TuplesKt.to("ru_bypass", "🇷🇺 Trang nội địa trực tiếp"),
            TuplesKt.to("split_btn", "🔀 Chia luồng (Split Tunneling)"),
            TuplesKt.to("split_mode", "Chế độ"),
            TuplesKt.to("split_excl", "Loại trừ (trực tiếp)"),
            TuplesKt.to("split_incl", "Chỉ mục đã chọn qua VPN"),
            TuplesKt.to("split_domains", "Tên miền (dấu phẩy)"),
            TuplesKt.to("split_apps", "Chọn ứng dụng"),
            TuplesKt.to("renew", "💳 Gia hạn gói"),
            TuplesKt.to("paid_refresh", "🔄 Đã thanh toán — làm mới"),
            TuplesKt.to("refresh_servers", "🔄 Làm mới máy chủ"),
            TuplesKt.to("auto_update", "⬆️ Tự động tải cập nhật"),
            TuplesKt.to("check_update", "🔍 Kiểm tra cập nhật"),
            TuplesKt.to("change_link", "🔗 Đổi liên kết"),
            TuplesKt.to("save", "Lưu"),
            TuplesKt.to("cancel", "Hủy"),
            TuplesKt.to("pay", "Thanh toán"),
            TuplesKt.to("diag_btn", "🩺 Chẩn đoán 1 chạm"),
            TuplesKt.to("gift_btn", "🎁 Tặng bạn 14 ngày miễn phí"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 Tự động khôi phục"),
            TuplesKt.to("boot_auto", "📺 Tự khởi động (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Cài đặt & Công cụ"),
            TuplesKt.to("back_btn", "← Quay lại"),
            TuplesKt.to("settings_title", "⚙️ Cài đặt")
    );

    /**
     * Uzbek table. It is selected when "uz" comes in as the argument. The device-locale path in
     * normalizeLang folds uz to ru before the DIRECT_SUPPORTED check, so a device locale alone
     * does not select it.
     */
    private static final Map<String, String> UZ = MapsKt.mapOf(
            TuplesKt.to("off", "Uzilgan"),
            TuplesKt.to("on", "Himoyalangan"),
            TuplesKt.to("busy", "Ulanmoqda…"),
            TuplesKt.to("connected", "Ulandi"),
            TuplesKt.to("connecting", "Ulanmoqda…"),
            TuplesKt.to("tap_connect", "Ulanish uchun bosing"),
            TuplesKt.to("paste_hint", "Obuna havolasini kiriting yoki 4 xonali koddan foydalaning"),
            TuplesKt.to("pair_btn", "🔑 4 xonali kod bilan kirish"),
            TuplesKt.to("pair_title", "Tezkor kirish"),
            TuplesKt.to("pair_hint", "Ushbu kodni @sample_service_bot ga kiriting"),
            TuplesKt.to("pair_expired", "Kod muddati tugadi"),
            TuplesKt.to("pair_linked", "Profil ulandi!"),
            TuplesKt.to("adblock", "🚫 Reklama va trekerlarsiz"),
            TuplesKt.to("family_safe", "👨‍👩‍👧 Oila himoyasi"),
            TuplesKt.to("ru_bypass", "🇷🇺 Mahalliy saytlar toʻgʻridan-toʻgʻri"),
            TuplesKt.to("split_btn", "🔀 Alohida tunnellash"),
            TuplesKt.to("split_mode", "Rejim"),
            TuplesKt.to("split_excl", "Tanlanganlarni chetlab oʻtish"),
            TuplesKt.to("split_incl", "Faqat tanlanganlar VPN orqali"),
            TuplesKt.to("split_domains", "Domenlar (vergul bilan)"),
            TuplesKt.to("split_apps", "Ilovalarni tanlash"),
            TuplesKt.to("renew", "💳 Obunani uzaytirish"),
            TuplesKt.to("paid_refresh", "🔄 Toʻladim — yangilash"),
            TuplesKt.to("refresh_servers", "🔄 Serverlarni yangilash"),
            TuplesKt.to("auto_update", "⬆️ Yangilanishlarni avtomatik yuklash"),
            TuplesKt.to("check_update", "🔍 Yangilanishlarni tekshirish"),
            TuplesKt.to("change_link", "🔗 Havolani oʻzgartirish"),
            TuplesKt.to("save", "Saqlash"),
            TuplesKt.to("cancel", "Bekor qilish"),
            TuplesKt.to("pay", "Toʻlovga oʻtish"),
            TuplesKt.to("diag_btn", "🩺 1 bosishda aloqa diagnostikasi"),
            TuplesKt.to("gift_btn", "🎁 Doʻstga 14 kun bepul sovgʻa"),
            TuplesKt.to("fake_dns", "⚡ FakeDNS"),
            TuplesKt.to("kill_switch", "🔒 Kill Switch"),
            TuplesKt.to("auto_heal", "🩺 Aloqani avtomatik tiklash"),
            TuplesKt.to("boot_auto", "📺 Yoqilganda avtomatik ishga tushish (TV)"),
            TuplesKt.to("settings_btn", "⚙️ Sozlamalar va asboblar"),
            TuplesKt.to("back_btn", "← Orqaga"),
            TuplesKt.to("settings_title", "⚙️ Sozlamalar")
    );

    /**
     * Returns the static list object itself, so every caller sees the same instance, in the order
     * ru, en, fa and onward as declared.
     */
    public final List<String> getSUPPORTED() {
        return SUPPORTED;
    }

    /**
     * Normalizes first, so regional tags and the device fallback apply. isRtl("AR-eg") trims and
     * lowercases to "ar-eg", is cut to "ar", and returns true. isRtl(null) is true only when the
     * default locale resolves to fa or ar. Every other code, including the ru fallback, returns
     * false.
     */
    public final boolean isRtl(String lang) {
        String l = normalizeLang(lang);
        return "fa".equals(l) || "ar".equals(l);
    }

    /**
     * Builds the caption for the language setting, written in the language it names and ending
     * with the uppercase code. normalizeLang returns only ru or a code with its own case, so the
     * default branch serves exactly ru. That includes inputs that resolve to ru, such as "uk",
     * "kk", or null on a Russian-locale device.
     */
    public final String langLabel(String lang) {
        // normalizeLang never returns null, so this switch on a String cannot throw
        // NullPointerException, even when the argument passed in is null.
        switch (normalizeLang(lang)) {
            case "en": return "🌐 Language: English (EN)";
            case "fa": return "🌐 زبان: فارسی (FA)";
            case "zh": return "🌐 语言: 中文 (ZH)";
            case "tr": return "🌐 Dil: Türkçe (TR)";
            case "es": return "🌐 Idioma: Español (ES)";
            case "de": return "🌐 Sprache: Deutsch (DE)";
            case "ar": return "🌐 اللغة: العربية (AR)";
            case "pt": return "🌐 Idioma: Português (PT)";
            case "fr": return "🌐 Langue: Français (FR)";
            case "id": return "🌐 Bahasa: Indonesia (ID)";
            case "hi": return "🌐 भाषा: हिन्दी (HI)";
            case "vi": return "🌐 Ngôn ngữ: Tiếng Việt (VI)";
            case "uz": return "🌐 Til: Oʻzbekcha (UZ)";
            // Reached for ru and for any input that folds to ru, such as "be", or a code unknown
            // on a device whose locale also matches nothing.
            default: return "🌐 Язык: Русский (RU)";
        }
    }

    /**
     * Label for one entry in a language list: a flag emoji plus the native name, with no caption
     * prefix and no code suffix. Each code in SUPPORTED gets a distinct label, thirteen through
     * the cases and ru through the default.
     */
    public final String langPickerItem(String lang) {
        switch (normalizeLang(lang)) {
            case "en": return "🇬🇧 English";
            case "fa": return "🇮🇷 فارسی";
            case "zh": return "🇨🇳 中文";
            case "tr": return "🇹🇷 Türkçe";
            case "es": return "🇪🇸 Español";
            case "de": return "🇩🇪 Deutsch";
            case "ar": return "🇸🇦 العربية";
            case "pt": return "🇧🇷 Português";
            case "fr": return "🇫🇷 Français";
            case "id": return "🇮🇩 Indonesia";
            case "hi": return "🇮🇳 हिन्दी";
            case "vi": return "🇻🇳 Tiếng Việt";
            case "uz": return "🇺🇿 Oʻzbekcha";
            // Default covers ru and any input that normalizeLang folds into ru, matching the
            // default branch of langLabel.
            default: return "🇷🇺 Русский";
        }
    }

    /**
     * Resolves any input to a code in SUPPORTED by trying the argument, then the default locale,
     * then ru. Trace: "  pt-BR " trims and lowercases to "pt-br", is cut to "pt", and is returned
     * by the DIRECT_SUPPORTED check. "xx" fails both argument checks and goes to the locale: on an
     * en-US device it returns "en", and on a ja-JP device it returns "ru".
     */
    public final String normalizeLang(String lang) {
        // Null becomes the empty string, so the checks below treat it like any unknown code.
        // Lowercasing with Locale.US matters because the default-locale form would follow Turkish
        // rules on a Turkish device. There, "ID" would lowercase to a dotless ı and miss "id".
        String l = lang == null ? "" : StringsKt.trim(lang).toString().toLowerCase(Locale.US);
        // Only the first two characters are kept, so "en-GB", "en_US" and "english" all become
        // "en". An empty or one-letter input passes through unchanged and fails both set checks
        // below.
        l = StringsKt.take(l, 2);
        // be, uk and kk are folded into ru before DIRECT_SUPPORTED is consulted. The argument is
        // checked against this set first, so such an argument never reaches the device-locale
        // step.
        if (SetsKt.setOf("ru", "be", "uk", "kk").contains(l)) return "ru";
        // A recognized argument takes priority over the device locale. Only an empty, unknown or
        // unsupported argument goes on to read Locale.getDefault below.
        if (DIRECT_SUPPORTED.contains(l)) return l;
        // Read on every call, so a change of the process default locale takes effect the next time
        // any method here runs.
        // The language tag carries the current code where Android's getLanguage() keeps a legacy
        // one ("in" for Indonesian).
        String device = Locale.getDefault().toLanguageTag().toLowerCase(Locale.US);
        // For a locale with no language, toLanguageTag gives "und", which is cut to "un". That
        // matches no set and ends at the final ru.
        device = StringsKt.take(device, 2);
        // This set runs before DIRECT_SUPPORTED, so a device locale whose code is in it resolves
        // to ru even when DIRECT_SUPPORTED also lists that code. uz is one such code.
        if (SetsKt.setOf("ru", "be", "uk", "kk", "uz").contains(device)) return "ru";
        // A device language with its own table is used directly. For example, a de-AT locale gives
        // "de" and a vi-VN locale gives "vi".
        if (DIRECT_SUPPORTED.contains(device)) return device;
        // Russian is the last resort. It is reached when both the argument and the device locale
        // fall outside every set, for example an unknown argument on a ja-JP device.
        return "ru";
    }

    /**
     * Returns display text for key in the resolved language. For a non-null key the result is
     * never null, because the chain below ends with the key itself. A missing translation
     * therefore shows up as its raw key rather than failing.
     */
    public final String s(String lang, String key) {
        String l = normalizeLang(lang);
        Map<String, String> table;
        // Each code normalizeLang can return, other than ru, has its own case here. The default
        // branch therefore selects RU exactly for ru.
        switch (l) {
            case "en": table = EN; break;
            case "fa": table = FA; break;
            case "zh": table = ZH; break;
            case "tr": table = TR; break;
            case "es": table = ES; break;
            case "de": table = DE; break;
            case "ar": table = AR; break;
            case "pt": table = PT; break;
            case "fr": table = FR; break;
            case "id": table = ID; break;
            case "hi": table = HI; break;
            case "vi": table = VI; break;
            case "uz": table = UZ; break;
            // Also reached if a code is added to DIRECT_SUPPORTED without a case here, in which
            // case that language would show Russian text.
            default: table = RU; break;
        }
        // Fallback chain: selected language, then English, then Russian, then the key itself
        String value = table.get(key);
        // Covers keys a language table lacks. For example, s("de", "breach_btn") finds no entry in
        // DE and returns the EN text, 🔐 Check Email Breaches.
        if (value == null) value = EN.get(key);
        // Matters only for keys absent from EN. With the current tables, RU and EN hold the same
        // keys, so this step comes into play when a key exists in RU alone.
        if (value == null) value = RU.get(key);
        // Returning the key spares callers a null check. s("en", "unknown_key") yields
        // "unknown_key" unchanged.
        if (value == null) value = key;
        return value;
    }
}
