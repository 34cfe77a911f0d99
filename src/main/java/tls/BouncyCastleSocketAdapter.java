/*
 * Reads and sets ALPN protocols through Bouncy Castle's own parameter object on BCSSLSocket
 * instances.
 */
package tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.platform.BouncyCastlePlatform;
import okhttp3.internal.platform.Platform;

import org.bouncycastle.jsse.BCSSLParameters;
import org.bouncycastle.jsse.BCSSLSocket;

public final class BouncyCastleSocketAdapter implements SocketAdapter {
    /**
     * Shared factory instance; its create returns a fresh adapter of this class.
     */
    public static final BouncyCastleAdapterFactory factory = new BouncyCastleAdapterFactory();

    @Override // tls.SocketAdapter
    public final boolean matchesSocket(SSLSocket socket) {
        return socket instanceof BCSSLSocket;
    }

    @Override // tls.SocketAdapter
    public final String getSelectedProtocol(SSLSocket socket) {
        // Casts without a check, so a socket that is not a BCSSLSocket throws ClassCastException.
        // A null or empty protocol comes back as null.
        String applicationProtocol = ((BCSSLSocket) socket).getApplicationProtocol();
        return applicationProtocol == null || Intrinsics.areEqual(applicationProtocol, "") ? null : applicationProtocol;
    }

    @Override // tls.SocketAdapter
    public final boolean isSupported() {
        return BouncyCastlePlatform.Companion.isSupported();
    }

    @Override // tls.SocketAdapter
    public final void configureProtocols(SSLSocket socket, String hostname, List protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        // Any other socket type is left unchanged and raises no error. The parameters are read,
        // changed, and written back through setParameters so the new protocol list reaches the
        // socket.
        if (matchesSocket(socket)) {
            BCSSLSocket bcSocket = (BCSSLSocket) socket;
            BCSSLParameters parameters = bcSocket.getParameters();
            parameters.setApplicationProtocols((String[]) Platform.Companion.alpnProtocolNames(protocols).toArray(new String[0]));
            bcSocket.setParameters(parameters);
        }
    }
}
