package online.garvovo.app

/** Снэпшот подписки. */
data class AppProfile(
    val status: String,
    val daysLeft: Int,
    val devicesLimit: Int,
    val boundDevicesCount: Int,
    val boundDevices: List<BoundDevice>,
    val renewUrl: String,
    val tgProxyUrl: String,
    val singboxJson: String,
    val error: String = "",
    val fromCache: Boolean = false,
    val expireTs: Long = 0L,
    val plans: List<Plan> = emptyList(),
    val pricing: Pricing? = null,
    val userId: Long = 0,
    val xrayOutboundsJson: String = "",
    val xrayDirectDomains: List<String> = emptyList(),
    val lang: String = "",
    val loyaltyTitle: String = "",
    val loyaltyPaidDays: Int = 0,
    val trustAvailable: Boolean = false,
    val serverLoads: Map<String, Int> = emptyMap(),
    val yearUpgradeLabel: String = "",
    val yearUpgradeUrl: String = "",
    val recommendedCore: String = "auto",
)
