/*
 * Reads and sets ALPN protocols on Conscrypt-backed sockets through Conscrypt's static helpers,
 * and does nothing for other sockets.
 */
package tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.platform.ConscryptPlatform;
import okhttp3.internal.platform.Platform;

import org.conscrypt.Conscrypt;

public final class ConscryptSocketAdapter implements SocketAdapter {
    public static final ConscryptSocketAdapterFactory factory = new ConscryptSocketAdapterFactory();

    @Override // tls.SocketAdapter
    public final boolean matchesSocket(SSLSocket socket) {
        return Conscrypt.isConscrypt(socket);
    }

    @Override // tls.SocketAdapter
    public final String getSelectedProtocol(SSLSocket socket) {
        // A non-Conscrypt socket yields null. Unlike the other adapters, an empty string from
        // Conscrypt is returned as it is.
        return matchesSocket(socket) ? Conscrypt.getApplicationProtocol(socket) : null;
    }

    @Override // tls.SocketAdapter
    public final boolean isSupported() {
        return ConscryptPlatform.Companion.isSupported();
    }

    @Override // tls.SocketAdapter
    public final void configureProtocols(SSLSocket socket, String hostname, List protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        // Session tickets and the ALPN list are set only after the socket is confirmed as
        // Conscrypt's, so other sockets pass through unchanged.
        if (matchesSocket(socket)) {
            Conscrypt.setUseSessionTickets(socket, true);
            Conscrypt.setApplicationProtocols(socket, (String[]) Platform.Companion.alpnProtocolNames(protocols).toArray(new String[0]));
        }
    }
}
