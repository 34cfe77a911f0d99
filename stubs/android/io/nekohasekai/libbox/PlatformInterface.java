// Stand-in for the sing-box core (libbox.aar, built with gomobile), which no registry serves: see README.
package io.nekohasekai.libbox;

/** What the core asks of the Android side. */
public interface PlatformInterface {
    boolean usePlatformAutoDetectInterfaceControl();
    void autoDetectInterfaceControl(int fd);
    int openTun();
    void writeLog(String message);
    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener);
    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener);
    NetworkInterfaceIterator getInterfaces();
    StringIterator systemCertificates();
}
