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
     * Takes untyped arguments, so it is the only constructor that can build the default case.
     */
    public VpnServiceStringTask(Object target, int kind, Object text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    /**
     * The argument order differs from the other constructor. kind alone still decides which method
     * runs.
     */
    public VpnServiceStringTask(String text, GarvoVoService service, int kind) {
        this.kind = kind;
        this.text = text;
        this.target = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GarvoVoService.resumeTunnel((String) this.text, (GarvoVoService) this.target);
                return;
            case 1: {
                String text = (String) this.text;
                GarvoVoService service = (GarvoVoService) this.target;
                GarvoVoService.onTunnelStarted(text, service);
                return;
            }
            case 2: {
                String text = (String) this.text;
                GarvoVoService service = (GarvoVoService) this.target;
                GarvoVoService.notifyConnected(text, service);
                return;
            }
            case 3:
                GarvoVoService.reconnectTunnel((String) this.text, (GarvoVoService) this.target);
                return;
            case 4:
                GarvoVoService.retryTunnel((String) this.text, (GarvoVoService) this.target);
                return;
            case 5: {
                String text = (String) this.text;
                GarvoVoService service = (GarvoVoService) this.target;
                GarvoVoService.notifyHealed(text, service);
                return;
            }
            case 6:
                GarvoVoService.restartTunnel((String) this.text, (GarvoVoService) this.target);
                return;
            case 7: {
                String text = (String) this.text;
                GarvoVoService service = (GarvoVoService) this.target;
                GarvoVoService.startTunnelFromCommand(text, service);
                return;
            }
            case 8: {
                String text = (String) this.text;
                GarvoVoService service = (GarvoVoService) this.target;
                GarvoVoService.updateNotification(text, service);
                return;
            }
            case 9: {
                String text = (String) this.text;
                GarvoVoService service = (GarvoVoService) this.target;
                GarvoVoService.startTunnelIfActive(text, service);
                return;
            }
            case 10:
                GarvoVoService.restartWithConfig((String) this.text, (GarvoVoService) this.target);
                return;
            case 11: {
                String text = (String) this.text;
                GarvoVoService service = (GarvoVoService) this.target;
                GarvoVoService.postVerifiedNotice(text, service);
                return;
            }
            case 12: {
                String text = (String) this.text;
                GarvoVoService service = (GarvoVoService) this.target;
                GarvoVoService.startTunnelIfRunning(text, service);
                return;
            }
            // The roles are reversed here: target must be a Process and text an XrayBridge. Any
            // kind outside 0 to 12 lands here, so a wrong kind shows up as a ClassCastException.
            default:
                XrayBridge.readOutput((Process) this.target, (XrayBridge) this.text);
                return;
        }
    }
}
