// Stand-in for the Android VPN device (the TUN interface the system gives VpnService.Builder.establish()),
// which the JVM under Robolectric lacks: see README. Registered for tests in src/test/resources/robolectric.properties.
package vpnstub;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Takes the String overloads (the real ones parse addresses with Android-only calls) and gives establish() a
 * descriptor of a temp file standing in for the TUN device. detachFd() (LibboxBridge hands the number to the
 * core) answers a descriptor number of its own: the JVM keeps a FileDescriptor's number inside java.io, which
 * Robolectric reads (and closes) only with --add-opens java.base/java.io.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    private static final AtomicInteger NEXT_FD = new AtomicInteger(64);

    @RealObject private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File tun = File.createTempFile("tun", ".dev");
        tun.deleteOnExit();
        ParcelFileDescriptor file = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        return new ParcelFileDescriptor(file) {
            @Override
            public int detachFd() {
                return NEXT_FD.getAndIncrement();
            }
        };
    }
}
