/*
 * Packages one call to a static GarvoVoService method as a Runnable, so it can be handed to an
 * executor or handler and run later. The same six values go to whichever method kind selects, in
 * the same order: service, reason, timestamp, prefs and the two URLs.
 */
package online.garvovo.app;

import android.content.SharedPreferences;

public final class VpnPrefsTask implements Runnable {
    public final int kind;
    public final String reason;
    public final GarvoVoService service;
    public final SharedPreferences prefs;
    public final String primaryUrl;
    public final String secondaryUrl;
    public final long timestamp;

    /**
     * Kind comes last among the parameters but decides the method: 0 and 1 pick the first two
     * methods, and any other value picks the third.
     */
    public VpnPrefsTask(GarvoVoService service, String reason, long timestamp, SharedPreferences prefs, String primaryUrl, String secondaryUrl, int kind) {
        this.kind = kind;
        this.service = service;
        this.reason = reason;
        this.timestamp = timestamp;
        this.prefs = prefs;
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GarvoVoService.runAutoHealCheck(this.service, this.reason, this.timestamp, this.prefs, this.primaryUrl, this.secondaryUrl);
                return;
            case 1:
                GarvoVoService.verifyTunnelTraffic(this.service, this.reason, this.timestamp, this.prefs, this.primaryUrl, this.secondaryUrl);
                return;
            default:
                GarvoVoService.scheduleProbe(this.service, this.reason, this.timestamp, this.prefs, this.primaryUrl, this.secondaryUrl);
                return;
        }
    }
}
