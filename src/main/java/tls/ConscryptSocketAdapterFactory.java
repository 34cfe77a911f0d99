package tls;

import javax.net.ssl.SSLSocket;

import okhttp3.internal.platform.ConscryptPlatform;

import org.conscrypt.Conscrypt;

/**
 * Creates ConscryptSocketAdapter instances for Conscrypt sockets, when Conscrypt is usable here.
 */
public final class ConscryptSocketAdapterFactory implements SocketAdapterFactory {
    @Override // tls.SocketAdapterFactory
    public final boolean matchesSocket(SSLSocket socket) {
        return ConscryptPlatform.Companion.isSupported() && Conscrypt.isConscrypt(socket);
    }

    @Override // tls.SocketAdapterFactory
    public final SocketAdapter create(SSLSocket socket) {
        return new ConscryptSocketAdapter();
    }
}
