/*
 * Defers one call to a static method as a Runnable, keeping a target and a text value whose
 * meaning depends on kind. Thirteen kinds pass the text and the service to GarvoVoService methods.
 * The default hands the same two fields, in reversed roles, to XrayBridge.readOutput.
 */
package online.garvovo.app;

/**
 * Runs one static action chosen by kind. Cases 0 to 12 read text as a String and target as a
 * GarvoVoService.
 */
public final class VpnServiceStringTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object text;

    /**
     * This untyped form is the one the default branch needs, where target must be a Process and
     * text an XrayBridge. For example, VpnServiceStringTask(process, 13, bridge) reaches
     * readOutput.
     */
    public VpnServiceStringTask(Object target, int kind, Object text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    /**
     * Typed form for kinds 0 to 12. It takes text first and the service second, the reverse of the
     * other constructor's order.
     */
    public VpnServiceStringTask(String text, GarvoVoService service, int kind) {
        this.kind = kind;
        this.text = text;
        this.target = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case casts both fields when it runs, so a kind that does not match the stored
        // fields throws ClassCastException at run time, not at construction.
        switch (this.kind) {
            case 0:
                GarvoVoService.resumeTunnel((String) this.text, (GarvoVoService) this.target);
                return;
            case 1:
                GarvoVoService.onTunnelStarted((String) this.text, (GarvoVoService) this.target);
                return;
            case 2:
                GarvoVoService.notifyConnected((String) this.text, (GarvoVoService) this.target);
                return;
            case 3:
                GarvoVoService.reconnectTunnel((String) this.text, (GarvoVoService) this.target);
                return;
            case 4:
                GarvoVoService.retryTunnel((String) this.text, (GarvoVoService) this.target);
                return;
            case 5:
                GarvoVoService.notifyHealed((String) this.text, (GarvoVoService) this.target);
                return;
            case 6:
                GarvoVoService.restartTunnel((String) this.text, (GarvoVoService) this.target);
                return;
            case 7:
                GarvoVoService.startTunnelFromCommand((String) this.text, (GarvoVoService) this.target);
                return;
            case 8:
                GarvoVoService.updateNotification((String) this.text, (GarvoVoService) this.target);
                return;
            case 9:
                GarvoVoService.periodicRefresh((String) this.text, (GarvoVoService) this.target);
                return;
            case 10:
                GarvoVoService.restartWithConfig((String) this.text, (GarvoVoService) this.target);
                return;
            case 11:
                GarvoVoService.postVerifiedNotice((String) this.text, (GarvoVoService) this.target);
                return;
            case 12:
                GarvoVoService.refreshProfile((String) this.text, (GarvoVoService) this.target);
                return;
            // Every kind outside 0 to 12 reaches this branch, including negative values.
            default:
                XrayBridge.readOutput((Process) this.target, (XrayBridge) this.text);
                return;
        }
    }
}
