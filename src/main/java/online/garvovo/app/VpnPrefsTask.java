package online.garvovo.app;

import android.content.SharedPreferences;

/**
 * Bundles the six values that the service's probe-style actions share, so one Runnable type can
 * defer any of them.
 */
public final class VpnPrefsTask implements Runnable {
    public final int kind;
    public final String key;
    public final GarvoVoService service;
    public final SharedPreferences prefs;
    public final String primaryUrl;
    public final String secondaryUrl;
    public final long timestamp;

    public VpnPrefsTask(GarvoVoService service, String key, long timestamp, SharedPreferences prefs, String primaryUrl, String secondaryUrl, int kind) {
        this.kind = kind;
        this.service = service;
        this.key = key;
        this.timestamp = timestamp;
        this.prefs = prefs;
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // All fields are copied to locals first, so every case receives the same six values in the
        // same order.
        int kind = this.kind;
        String secondaryUrl = this.secondaryUrl;
        String primaryUrl = this.primaryUrl;
        SharedPreferences prefs = this.prefs;
        long timestamp = this.timestamp;
        String key = this.key;
        GarvoVoService service = this.service;
        switch (kind) {
            case 0:
                GarvoVoService.runAutoHealCheck(service, key, timestamp, prefs, primaryUrl, secondaryUrl);
                return;
            case 1:
                GarvoVoService.verifyTunnelTraffic(service, key, timestamp, prefs, primaryUrl, secondaryUrl);
                return;
            // Kinds other than 0 and 1, including negatives, all schedule a probe.
            default:
                GarvoVoService.scheduleProbe(service, key, timestamp, prefs, primaryUrl, secondaryUrl);
                return;
        }
    }
}
