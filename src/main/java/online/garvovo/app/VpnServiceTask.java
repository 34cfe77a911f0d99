/*
 * Wraps one GarvoVoService instance and a kind into a Runnable that calls one of ten static
 * service methods with that instance. Kinds 0 through 8 each map to one method, and every other
 * value falls through to stopBridges.
 */
package online.garvovo.app;

/**
 * Runs one static GarvoVoService action chosen by kind. The service is passed through as given.
 */
public final class VpnServiceTask implements Runnable {
    public final int kind;
    public final GarvoVoService service;

    public VpnServiceTask(GarvoVoService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind is read on each run, so running the same task twice repeats the same call. Kinds 9,
        // 42 and -1 all reach stopBridges.
        switch (this.kind) {
            case 0:
                GarvoVoService.stopOnRevoke(this.service);
                return;
            case 1:
                GarvoVoService.resetConnections(this.service);
                return;
            case 2:
                GarvoVoService.stopTunnelNow(this.service);
                return;
            case 3:
                GarvoVoService.stopTunnelSafely(this.service);
                return;
            case 4:
                GarvoVoService.notifyStopped(this.service);
                return;
            case 5:
                GarvoVoService.verifyAfterStart(this.service);
                return;
            case 6:
                GarvoVoService.handleNetworkSwitch(this.service);
                return;
            case 7:
                GarvoVoService.autoResume(this.service);
                return;
            case 8:
                GarvoVoService.releaseBridges(this.service);
                return;
            default:
                GarvoVoService.stopBridges(this.service);
                return;
        }
    }
}
