// Stand-in for the sing-box core (libbox.aar, built with gomobile), which no registry serves: see README.
package io.nekohasekai.libbox;

import android.os.ParcelFileDescriptor;

import org.json.JSONArray;
import org.json.JSONObject;

/** A started core: it holds the TUN descriptor, the interface monitor and the platform's view of the network. */
public final class BoxService implements InterfaceUpdateListener {
    private final JSONObject config;
    private final PlatformInterface platform;
    private int tunFd = -1;
    private boolean monitoring;
    public String defaultInterface = "";
    public int interfaceCount;
    public int certificateCount;

    BoxService(JSONObject config, PlatformInterface platform) {
        this.config = config;
        this.platform = platform;
    }

    public void start() throws Exception {
        JSONObject route = config.optJSONObject("route");
        boolean autoDetect = route != null && route.optBoolean("auto_detect_interface");
        if (autoDetect) {
            platform.startDefaultInterfaceMonitor(this);
            monitoring = true;
            NetworkInterfaceIterator it = platform.getInterfaces();
            while (it != null && it.hasNext() && it.next() != null) interfaceCount++;
        }
        StringIterator certs = platform.systemCertificates();
        while (certs != null && certs.hasNext()) {
            if (certs.next().startsWith("-----BEGIN CERTIFICATE-----")) certificateCount++;
        }
        if (hasTunInbound()) {
            tunFd = platform.openTun();
            if (tunFd < 0) throw new Exception("start inbound/tun[tun-in]: open tun failed");
            // This stand-in opens no outbound sockets of its own: it asks the platform to protect the one descriptor it holds.
            if (platform.usePlatformAutoDetectInterfaceControl()) platform.autoDetectInterfaceControl(tunFd);
        }
        platform.writeLog("sing-box started, " + interfaceCount + " interfaces, default " + defaultInterface);
    }

    public void close() {
        if (monitoring) platform.closeDefaultInterfaceMonitor(this);
        monitoring = false;
        if (tunFd >= 0) {
            try {
                ParcelFileDescriptor.adoptFd(tunFd).close();
            } catch (Exception ignored) {
            }
        }
        tunFd = -1;
    }

    @Override
    public void updateDefaultInterface(String name, int index, boolean isExpensive, boolean isConstrained) {
        defaultInterface = name;
    }

    private boolean hasTunInbound() {
        JSONArray inbounds = config.optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject in = inbounds.optJSONObject(i);
            if (in != null && "tun".equals(in.optString("type"))) return true;
        }
        return false;
    }
}
