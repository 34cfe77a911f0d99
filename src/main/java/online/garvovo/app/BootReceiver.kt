package online.garvovo.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService

/**
 * После загрузки, с включённым boot_auto_start: поднимает последний туннель (last_cfg). Если его нет или нет
 * согласия на VPN - решает DiagnosticsHelper.maybeAutoConnectUntrustedNetwork (он сам проверяет свои условия;
 * вызов после старта запустил бы туннель второй раз, пока сервис ещё не поднялся).
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val sp = context.getSharedPreferences("garvovo", Context.MODE_PRIVATE)
        if (!sp.getBoolean("boot_auto_start", false)) return
        val cfg = sp.getString("last_cfg", "").orEmpty()
        if (cfg.isNotBlank() && VpnService.prepare(context) == null) {
            context.startForegroundService(Intent(context, GarvoVoService::class.java).apply {
                action = GarvoVoService.ACTION_START
                putExtra("singbox_json", cfg)
            })
        } else {
            DiagnosticsHelper.maybeAutoConnectUntrustedNetwork(context)
        }
    }
}
