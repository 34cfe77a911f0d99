/*
 * Reads and sets ALPN protocols on sockets handled by Android's SSLSockets helper. isSupported
 * limits use to Android at API level Q or later, where that helper exists. configureProtocols
 * writes the protocol list, and getSelectedProtocol reads the negotiated one.
 */
package tls;

import android.net.ssl.SSLSockets;
import android.os.Build;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.platform.Platform;

public final class AndroidSocketAdapter implements SocketAdapter {
    @Override // tls.SocketAdapter
    public final boolean matchesSocket(SSLSocket socket) {
        return SSLSockets.isSupportedSocket(socket);
    }

    @Override // tls.SocketAdapter
    public final String getSelectedProtocol(SSLSocket socket) {
        String applicationProtocol = socket.getApplicationProtocol();
        // An empty protocol string is reported as null, the same as no protocol.
        return applicationProtocol == null || applicationProtocol.equals("") ? null : applicationProtocol;
    }

    @Override // tls.SocketAdapter
    public final boolean isSupported() {
        return Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override // tls.SocketAdapter
    public final void configureProtocols(SSLSocket socket, String hostname, List protocols) {
        try {
            Intrinsics.checkNotNullParameter(protocols, "protocols");
            try {
                // Session tickets are turned on along with the protocol list on every socket
                // configured here.
                SSLSockets.setUseSessionTickets(socket, true);
                SSLParameters sslParameters = socket.getSSLParameters();
                sslParameters.setApplicationProtocols((String[]) Platform.Companion.alpnProtocolNames(protocols).toArray(new String[0]));
                socket.setSSLParameters(sslParameters);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the platform comes out as an IOException that
                // keeps it as the cause.
                throw new IOException("Android internal error", e);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The erased generic cast lets a checked exception, such as the IOException above, leave a
     * method that has no throws clause. This method always throws; writing throw rethrow(th) only
     * satisfies the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
